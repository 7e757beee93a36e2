/* Stands for kotlin's lambda base class under the name R8 gave it. */
package S0;

public abstract class d_2 {
    public d_2() {
    }
}
