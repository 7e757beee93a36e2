/* Stands for androidx.emoji2's metadata loader type under the name R8 gave it: a loads. */
package androidx.emoji2.text;

public interface i_2 {
    void a(k_2 callback);
}
