// Stand-in for Google Play Games' AnnotatedData (not the real SDK): a loaded value.
package juegos;

public class AnnotatedData<T> {
    private final T dato;

    AnnotatedData(T dato) {
        this.dato = dato;
    }

    public T obtener() {
        return dato;
    }
}
