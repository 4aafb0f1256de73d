package F;

public class f_2 {
}
