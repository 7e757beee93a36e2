/* Stands for a three-argument function type (returning nothing) under the name R8 gave it. */
package R0;

public interface q_2 {
    void b(Object first, Object second, Object third);
}
