/*
 * Abstract card state: definition id, validity window and active flag.
 */
package com.brisatix.nextgen.model

/**
 * Card本身不属于product
 */
abstract class Card extends Base {
	String name
	String cardType
	String cardDefId
	long validSince
	long validThrough
	boolean active
}
