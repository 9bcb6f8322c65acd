/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.brisatix.nextgen.model

class StandardReceipt {
}
