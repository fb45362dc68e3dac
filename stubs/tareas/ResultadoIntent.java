// Stand-in for the Google Play services task success listener (not the real SDK).
package tareas;

public interface ResultadoIntent<T> {
    void alRecibir(T resultado);
}
