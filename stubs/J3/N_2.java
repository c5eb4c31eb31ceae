// Stand-in for the store billing library's listener: what the billing client M_2 reports.
package J3;

import K3.b_2;
import L3.a_2;
import L3.e_2;
import L3.f_2;

import java.util.List;

public interface N_2 {
    void a(f_2 acknowledged);

    void b(List<e_2> products);

    void c(f_2 consumed);

    void d(b_2 result, List<f_2> purchased);

    void e(List<f_2> purchased);

    void f(M_2 client, a_2 error);
}
