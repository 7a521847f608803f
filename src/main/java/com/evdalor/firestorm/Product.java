package com.evdalor.firestorm;

/**
 * The product's name, version and web site, as written into generated files.
 */
public class Product {

    public static final String PRODUCT_NAME = "FireStorm/DAO";

    public static final String PRODUCT_VERSION = "1.0";

    public static final String PRODUCT_URL = "http://www.product-vendor.example/dao-generator";

    /** The product's term for a Data Access Object. */
    public static final String DAO_TERM = "DAO";
}
