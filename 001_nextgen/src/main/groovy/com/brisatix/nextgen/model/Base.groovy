/*
 * Shared persistent fields for model classes, plus string constants matching each field's name.
 */
package com.brisatix.nextgen.model

class Base {
    static final String ID = 'id'
    static final String VERSION = 'version'
    static final String CTIME = 'ctime'
    static final String DELETED = 'deleted'
    String id; long version; Date ctime; boolean deleted
}
