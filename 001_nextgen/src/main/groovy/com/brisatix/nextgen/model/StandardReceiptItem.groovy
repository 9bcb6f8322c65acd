package com.brisatix.nextgen.model

/**
 * 将商户支付的所有可明细系统支持的和不支持的统一定义。统一为平台标准商品和第三方商品
 */
class StandardReceiptItem {

}
