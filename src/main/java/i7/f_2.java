package i7;

public class f_2 {
}
