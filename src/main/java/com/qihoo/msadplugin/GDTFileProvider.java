/*
 * A plain FileProvider subclass for GDT with no added behaviour.
 */
package com.qihoo.msadplugin;

import android.support.v4.content.FileProvider;

public class GDTFileProvider extends FileProvider {
    public GDTFileProvider() {
    }
}
