package com.soldetia.bean;

/**
 * One line of the cb log: the same fields as a line of the ccm log.
 */
public class CquanBean extends MyCCMBean {
}
