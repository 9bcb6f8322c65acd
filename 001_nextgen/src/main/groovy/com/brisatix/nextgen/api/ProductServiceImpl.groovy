/*
 * Catalog lookups over the Category and SellableEntity daos in DaoManager, filled at start from
 * the catalog.json resource.
 */
package com.brisatix.nextgen.api

import com.brisatix.data.bean.BeanUtil
import com.brisatix.data.dao.Criteria
import com.brisatix.data.dao.Dao
import com.brisatix.data.dao.DaoManager
import com.brisatix.data.dao.common.InMemDaoBase
import com.brisatix.nextgen.model.Category
import com.brisatix.nextgen.model.Commodity
import com.brisatix.nextgen.model.SellableEntity
import com.brisatix.nextgen.model.Service
import groovy.json.JsonSlurper

class ProductServiceImpl implements ProductService {

    /**
     * catalog.json is read from the classpath root. Its services and commodities go into one
     * SellableEntity dao, so each lookup by id can return either kind.
     */
    ProductServiceImpl() {
        def catalog = new JsonSlurper().parse(getClass().getResource('/catalog.json'))
        Dao<Category> categories = new InMemDaoBase<Category>(Category.name)
        catalog.categories.each { categories.save(BeanUtil.fromGenericData(it, Category)) }
        Dao<SellableEntity> sellables = new InMemDaoBase<SellableEntity>(SellableEntity.name)
        catalog.services.each { sellables.save(BeanUtil.fromGenericData(it, Service)) }
        catalog.commodities.each { sellables.save(BeanUtil.fromGenericData(it, Commodity)) }
    }

    private static Dao<Category> getCategoryDao() {
        DaoManager.getBaseDao(Category)
    }

    private static Dao<SellableEntity> getSellableDao() {
        DaoManager.getBaseDao(SellableEntity)
    }

    @Override
    List getSellableCategories(ServiceContext ctx, String storeId) {
        // Only categories used by at least one enabled sellable are returned, and a category must
        // not be disabled itself. The storeId argument is not used.
        def used = getSellables(ctx)*.categoryIds.flatten() as Set
        categoryDao.filter(Criteria.where('disabled').ne(true)).fetchAll().findAll { it.id in used }
    }

    @Override
    String getCategoryName(ServiceContext ctx, String categoryId) {
        // An unknown category id gives null rather than an error.
        categoryDao.get(categoryId)?.name
    }

    @Override
    def getSellable(ServiceContext ctx, String sellableId) {
        sellableDao.get(sellableId)
    }

    @Override
    List getSellablePrices(ServiceContext ctx, String sellableId) {
        def sellable = getSellable(ctx, sellableId)
        // A commodity's prices are the prices of all its SKUs flattened in SKU order. Services use
        // their own list. An unknown id gives null.
        sellable instanceof Commodity ? sellable.skus*.prices.flatten() : sellable?.prices
    }

    @Override
    List getSellables(ServiceContext ctx) {
        sellableDao.filter(Criteria.where('disabled').ne(true)).fetchAll().toList()
    }
}
