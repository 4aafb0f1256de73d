package V2;

public class h {
}
