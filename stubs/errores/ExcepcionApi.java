// Stand-in for the Google Play services API exception (not the real SDK): why a stand-in task failed.
package errores;

public class ExcepcionApi extends Exception {
    public ExcepcionApi(String mensaje) {
        super(mensaje);
    }
}
