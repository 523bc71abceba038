/*
 * An empty abstract base class that declares no fields or methods.
 */
package com.payu.checkoutpro.parser;

public abstract class BaseParser {
}
