// Stand-in for the expandable-layout library's listener (not served by any registry here): c() is
// told before the layout opens, d() before it closes.
package com.github.aakira.expandablelayout;

public interface b_2 {
    void c();

    void d();
}
