package com.galtevik.app.galtevik_customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start: runs the app as Android would, with Robolectric as its host. It starts the replacement
 * servers, launches the activity that the manifest names as launcher, grants the permissions the
 * app asks for (the user's part), runs the main looper and prints each screen it reaches (the
 * activity and its visible texts) until the app waits for the user. The app's files are kept in
 * target/launch-device between starts, as a phone keeps them. The property launch.tap may name
 * views (ids, comma-separated) for the user to tap, one each time the app waits.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final File DEVICE = new File("target/launch-device");

    @Test
    public void start() throws Exception {
        Phone phone = new Phone(true);
        copy(DEVICE.toPath(), phone.app.getDataDir().toPath());
        phone.start();
        phone.runUntilIdle(3000);
        for (String tap : System.getProperty("launch.tap", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                phone.tap(tap.trim());
                phone.runUntilIdle(3000);
            }
        }
        System.out.println("-- the app waits for the user");
        copy(phone.app.getDataDir().toPath(), DEVICE.toPath());
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else if (file.getFileName().toString().endsWith(".xml") || file.getParent().getFileName().toString().equals("databases")) {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
