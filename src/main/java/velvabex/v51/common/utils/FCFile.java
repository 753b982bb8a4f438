package velvabex.v51.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Settings and list files, read and written as UTF-8 text.
 */
public class FCFile {

    public static String directoryWithSeparator(String directory) {
        if (directory.endsWith("/")) {
            return directory;
        }
        return directory + "/";
    }

    /**
     * @param path String File path
     * @return String File text, or "" when the file is missing or unreadable
     */
    public static String loadFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            FCLog.write("file not read " + path + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * Writes the text over the file, making missing parent folders.
     */
    public static void saveFile(String path, String text) {
        File file = new File(path);
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            FCLog.write("file not saved " + path + ": " + e.getMessage());
        }
    }

    /**
     * Each character that is not a letter, digit, '-' or '_' becomes '_'.
     */
    public static String prepareForFileName(String name) {
        StringBuilder buffer = new StringBuilder();
        for (char c : name.toCharArray()) {
            buffer.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
        }
        return buffer.toString();
    }
}
