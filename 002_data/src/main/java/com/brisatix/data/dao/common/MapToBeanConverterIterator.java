/*
 * Adapts an iterator of generic maps into an iterator of beans of the given class, converting each
 * map with BeanUtil.fromGenericData as ConverterIterator asks for it.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;

import java.util.Iterator;
import java.util.Map;

public class MapToBeanConverterIterator<T> extends ConverterIterator<Map<String, Object>, T> {

    private Class<T> clazz;

    public MapToBeanConverterIterator(
        Iterator<Map<String, Object>> source, Class<T> clazz) {
        super(source);
        this.clazz = clazz;
    }

    @Override
    protected T convert(Map<String, Object> input) {
        return (T) BeanUtil.fromGenericData(input, clazz);
    }

}
