/*
 * Checks ProductServiceImpl against the bundled catalog: which sellables and categories are
 * listed, name lookups, price lists for a service and a commodity, and a commodity SKU built by
 * ProductUtil.
 */
package com.brisatix.nextgen.api

import com.brisatix.data.dao.DaoManager
import com.brisatix.nextgen.model.Commodity
import com.brisatix.nextgen.model.CommoditySKU
import com.brisatix.nextgen.model.util.ProductUtil
import org.junit.Before
import org.junit.Test

import static org.junit.Assert.*

class ProductServiceImplTest {

    ProductService service
    ServiceContext ctx = new ServiceContext()

    @Before
    void setUp() {
        DaoManager.instance.clear()
        service = new ProductServiceImpl()
    }

    @Test
    void sellablesAndTheirCategories() {
        assertEquals(['s1', 'm1'], service.getSellables(ctx)*.id)
        // Both categories are returned because each one is used by an enabled sellable.
        assertEquals(['c1', 'c2'], service.getSellableCategories(ctx, null)*.id)
        assertEquals('Care', service.getCategoryName(ctx, 'c2'))
        assertNull(service.getCategoryName(ctx, 'none'))
    }

    @Test
    void sellableAndPrices() {
        assertTrue(service.getSellable(ctx, 'm1') instanceof Commodity)
        assertEquals([5000L], service.getSellablePrices(ctx, 's1')*.value)
        // m1's prices come from its two SKUs in order.
        assertEquals([3000L, 5500L], service.getSellablePrices(ctx, 'm1')*.value)
    }

    @Test
    void commoditySku() {
        // Index 1 selects the SKU whose code is SHAMPOO-L, and it keeps the commodity's id, name
        // and categories.
        CommoditySKU sku = new ProductUtil().getCommoditySKU(service.getSellable(ctx, 'm1'), 1)
        assertEquals('m1', sku.id)
        assertEquals('Shampoo', sku.name)
        assertEquals(['c2'], sku.categoryIds)
        assertEquals('SHAMPOO-L', sku.sku.code)
    }
}
