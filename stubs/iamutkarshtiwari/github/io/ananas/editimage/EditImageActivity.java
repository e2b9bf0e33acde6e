// Stand-in for the Ananas photo editor (com.github.iamutkarshtiwari:Ananas, served only by JitPack, not reachable here).
// It makes no edits: it writes the image at "source_path" unchanged to "output_path" and answers "is_image_edited" = true.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sourcePath = getIntent().getStringExtra("source_path");
        String outputPath = getIntent().getStringExtra("output_path");
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("is_image_edited", true));
        finish();
    }
}
