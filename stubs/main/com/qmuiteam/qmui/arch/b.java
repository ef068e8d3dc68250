package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for QMUI's activity base (QMUI's arch module is not served): an AppCompatActivity.
 */
public class b extends AppCompatActivity {
}
