/*
 * Declares read-only product lookups; listings come back as raw Lists, so callers must cast each
 * element themselves.
 */
package com.brisatix.nextgen.api

interface ProductService {

    /**
     * 已售商品分类
     * @param ctx
     * @param storeId
     * @return List<ProductCategory>
     */
    List getSellableCategories(ServiceContext ctx, String storeId)

    String getCategoryName(ServiceContext ctx, String categoryId)

    /**
     * Declared with def, so callers get an untyped result.
     */
    def getSellable(ServiceContext ctx, String sellableId)

    List getSellablePrices(ServiceContext ctx, String sellableId)

    /**
     * Unlike getSellableCategories, takes no store ID.
     */
    List getSellables(ServiceContext ctx)
}
