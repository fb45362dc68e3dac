/*
 * Runs BaseApplication's startup unchanged and adds no behaviour of its own.
 */
package ixrabex.dranedor.actividades;

import base.BaseApplication;

public class DranedorApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
