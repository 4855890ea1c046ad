/*
 * Exposes three R.id values as public constants under fixed names.
 */
package resources;

public abstract class ResourceIds {
    public  static final int firstResId = R.id.info_key;
    public static final int secondResId = R.id.operation;
    public static final int thirdResId = R.id.info_key_total;
}
