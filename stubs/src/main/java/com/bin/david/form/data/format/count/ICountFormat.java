// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.format.count;

public interface ICountFormat<T, N extends Number> {
    void count(T t);

    N getCount();

    String getCountString();

    void clearCount();
}
