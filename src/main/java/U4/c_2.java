package U4;

public class c_2 {
}
