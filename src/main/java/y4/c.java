package y4;

import kotlinx.coroutines.internal.Symbol;

public final class c extends b5.g_2.a_2 {
    public final b_2 d;

    public c(w_2 node, b_2 owner) {
        super(node);
        this.d = owner;
    }

    @Override
    public final Symbol c(Object o) {
        b5.g_2 item = (b5.g_2) o;
        // The item is not used. The result depends only on d.h(): null when it is true, otherwise
        // a0.k_2.h.
        return this.d.h() ? null : a0.k_2.h;
    }
}
