/*
 * Reuses all of the detail activity's behavior, unchanged, as a separate activity class.
 */
package com.qihoo360.newssdk.apull.page;

public class AppDetialExitActivity extends AppDetailActivity {

}
