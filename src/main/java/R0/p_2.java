/* Stands for kotlin's Function2 under the name R8 gave it. */
package R0;

public interface p_2 {
    Object c(Object first, Object second);
}
