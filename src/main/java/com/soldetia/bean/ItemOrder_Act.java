package com.soldetia.bean;

/**
 * One goods line of an order's detail: the same fields as a goods line of the order list.
 */
public class ItemOrder_Act extends ItemGood {
}
