/*
 * Empty class with no fields or methods; it holds no code.
 */
package app.core;

public class TFServiceSwitchMaps
{
}
