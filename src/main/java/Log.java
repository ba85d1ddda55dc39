/*
 * The game's diagnostic lines, written to standard output.
 */
final class Log {
    static void print(String line) {
        System.out.println(line);
    }
}
