/*
 * Names a titled group of Product rows that the expandable chapter list shows as one header.
 */
package com.belmevel.belmevel.clases;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class Child extends ExpandableGroup<Product> {

    public Child(String title, List<Product> items) {
        super(title, items);
    }


}
