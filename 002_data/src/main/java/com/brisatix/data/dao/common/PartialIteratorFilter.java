/*
 * Turns each source element accepted by AbstractIteratorFilter into a map of the projected
 * properties plus its id.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;
import com.brisatix.data.dao.Criteria;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class PartialIteratorFilter<S> extends AbstractIteratorFilter<S, Map<String, Object>> {

    private Collection<String> projection;

    public PartialIteratorFilter(Iterator<S> source, Criteria criteria, Collection<String> projection) {
        super(source, criteria);
        this.projection = projection;
    }

    @Override
    protected Map<String, Object> copy(S input) {
        // A null projection yields an immutable empty map, without even the id.
        if (projection == null) {
            return Collections.emptyMap();
        }
        String id = (String) BeanUtil.getProperty(input, "id");
        Map<String, Object> part = BeanUtil.getPart(input, projection);
        // The id is set after projection, so it is present even when the projection omits it.
        part.put("id", id);
        return part;
    }

}
