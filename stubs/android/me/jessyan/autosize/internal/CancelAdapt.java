// Stand-in for AndroidAutoSize's CancelAdapt marker: activities implementing it keep the system
// density. The library is not served here.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
