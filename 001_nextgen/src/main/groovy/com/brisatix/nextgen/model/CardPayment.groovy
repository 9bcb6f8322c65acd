package com.brisatix.nextgen.model

//卡支付
class CardPayment  extends  Payment {
    //卡id
    String cardId
}
