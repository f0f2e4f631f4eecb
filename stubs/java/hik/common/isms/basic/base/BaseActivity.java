// Replacement for the ISMS basic library's base activity (hik.common.isms.basic.base).
package hik.common.isms.basic.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the library's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
