/*
 * Category entry with a code, a name and a disabled flag.
 */
package com.brisatix.nextgen.model

class Category extends  Base{
    String code
    //品类名称
    String name
    //是否禁用
    boolean disabled
}
