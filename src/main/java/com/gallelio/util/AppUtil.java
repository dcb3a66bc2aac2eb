/*
 * Stores the reader Config as Gson JSON under one key in a private preferences file, and finds a
 * free local port by trial binding.
 */
package com.gallelio.util;

import android.content.Context;

import com.gallelio.Config;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class AppUtil {

    private static final String PREFS_FILE = "com.gallelio.Config";
    private static final String KEY_CONFIG = "CONFIG";

    public static void saveConfig(Context context, Config config) {
        // commit writes synchronously, so a getSavedConfig right after reads the new JSON.
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putString(KEY_CONFIG, new Gson().toJson(config)).commit();
    }

    /**
     * The saved config, or the defaults when none was saved.
     */
    public static Config getSavedConfig(Context context) {
        String json = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        return json == null ? new Config() : new Gson().fromJson(json, Config.class);
    }

    /**
     * The first port from portNumber upwards that is free on 127.0.0.1.
     */
    public static int getAvailablePortNumber(int portNumber) {
        while (true) {
            // Binding with backlog 1 on the loopback address probes the port, and
            // try-with-resources closes the socket again, so the returned port is free for the
            // caller; if 8080 is taken the bind throws and 8081 is tried next.
            try (ServerSocket socket = new ServerSocket(portNumber, 1, InetAddress.getByName("127.0.0.1"))) {
                return socket.getLocalPort();
            } catch (IOException e) {
                portNumber++;
            }
        }
    }
}
