package base;

import android.app.Application;

/**
 * The application's base class: the platform Application as it is.
 */
public class BaseApplication extends Application {
}
