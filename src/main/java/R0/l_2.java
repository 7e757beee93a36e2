/* Stands for kotlin's Function1 under the name R8 gave it. */
package R0;

public interface l_2 {
    Object d(Object value);
}
