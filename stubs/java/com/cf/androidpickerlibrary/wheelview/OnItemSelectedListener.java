// Replacement for the picker library's wheel listener (com.cf.androidpickerlibrary.wheelview).
package com.cf.androidpickerlibrary.wheelview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
