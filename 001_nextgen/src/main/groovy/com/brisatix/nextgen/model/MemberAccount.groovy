/*
 * Holds a member's level and its balance, point and hongbao amounts as plain numbers.
 */
package com.brisatix.nextgen.model

class MemberAccount {
    int level //member levels
    long balance, point, hongbao
}
