package com.soldetia.bean;

/**
 * One line of the account balance log: the same fields as a line of the ccm log.
 */
public class ZhanghuyueBean extends MyCCMBean {
}
