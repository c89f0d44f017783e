/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.belrinix.fight.base;

public class EJEnvironmentSDK {
}
