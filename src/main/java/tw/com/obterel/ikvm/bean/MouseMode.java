/*
 * OptionInfo defaults to UNKNOWN and saves the ordinal, so reordering the constants changes what
 * saved files mean.
 */
package tw.com.obterel.ikvm.bean;

public enum MouseMode {

	NORMAL, ABSOLUTE, SINGLE, UNKNOWN
}
