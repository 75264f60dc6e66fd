package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static com.CyleRia.AghaniNansyAjram.ScreensTest.tapRow;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ZzScratchSbTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] { { Audio143137.class }, { Audio143139.class }, { Audio143862.class }, { Audio143863.class } });
    }
    private final Class<? extends Activity> screen;
    public ZzScratchSbTest(Class<? extends Activity> screen) { this.screen = screen; }

    @Test
    public void all() throws Exception {
        String path = "/" + screen.getSimpleName() + "/remote.ogg";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, 2 * 8192);
            try (OutputStream out = exchange.getResponseBody()) { out.write(new byte[2 * 8192]); }
        });
        server.start();
        try {
            Device device = new Device().withAppServices();
            Activity a = ScreensTest.open(device, screen);
            AudioCacheService cache = device.service(AudioCacheService.class);
            String remote = "http://localhost:8765" + path;
            tapRow(a, 0); device.run(300);
            SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar);
            AudioService svc = device.service(AudioService.class);
            System.out.println("SB " + screen.getSimpleName() + " before seek state=" + svc.getState() + " prepared=" + svc.isPrepared() + " pl=" + (svc.getPlaylist()==null?null:svc.getPlaylist().getId()) + " listener=" + shadowOf(seekBar).getOnSeekBarChangeListener() + " pos=" + svc.getPosition());
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
            System.out.println("SB " + screen.getSimpleName() + " seek pos=" + device.service(AudioService.class).getPosition()
                + " time=" + ((TextView) a.findViewById(R.id.time_current)).getText());
            pickContextItem(a, 2, a.getString(R.string.audio_context_menu_download));
            for (int i = 0; i < 50 && cache.getStatus(remote) != CacheState.DOWNLOADED; i++) device.run(100);
            File f = new File(cache.getFilePath(remote));
            System.out.println("SB " + screen.getSimpleName() + " download status=" + cache.getStatus(remote) + " cached=" + cache.isCached(remote) + " len=" + f.length());
            tapRow(a, 2); device.run(1300);
            System.out.println("SB " + screen.getSimpleName() + " playing remote pos=" + device.service(AudioService.class).getPosition());
            pickContextItem(a, 2, a.getString(R.string.audio_context_menu_rewind));
            System.out.println("SB " + screen.getSimpleName() + " rewind pos=" + device.service(AudioService.class).getPosition());
            pickContextItem(a, 2, a.getString(R.string.audio_context_menu_delete));
            device.run(500);
            System.out.println("SB " + screen.getSimpleName() + " delete cached=" + cache.isCached(remote) + " exists=" + f.exists());
            pickContextItem(a, 2, a.getString(R.string.audio_context_menu_download_and_play));
            for (int i = 0; i < 50 && cache.getStatus(remote) != CacheState.DOWNLOADED; i++) device.run(100);
            System.out.println("SB " + screen.getSimpleName() + " download+play status=" + cache.getStatus(remote));
            pickContextItem(a, 1, a.getString(R.string.audio_context_menu_notification_sound));
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
                if (SetRingtoneService.class.getName().equals(intent.getComponent().getClassName()))
                    System.out.println("SB " + screen.getSimpleName() + " ringtone type=" + intent.getIntExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", -1));
        } finally { server.stop(0); }
    }
}
