/*
 * Member profile that inherits Base's persistence fields and carries a nested account.
 */
package com.brisatix.nextgen.model

class Member extends Base {
    String code, legacyCode, fullName, cellphone, email, avatar, gender
    long birthday; String remark
    MemberAccount account
}
