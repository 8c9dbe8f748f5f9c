/*
 * Holds twelve attribute ids in one static array; the abstract class cannot be instantiated
 * directly.
 */
package app.resources;

// Styleable attribute resource ids.
public abstract class AttributeIds {

    public static final int[] attributeIds = {
            16842948, 16842987, 16842993,
            2130969053, 2130969054, 2130969055,
            2130969056, 2130969057, 2130969215,
            2130969530, 2130969605, 2130969616
    };
}
