/*
 * Shows a six-page tutorial one page at a time, each page with a title, a description and an
 * image. onCreate fills three parallel arrays indexed by page and wires the back, previous and
 * next buttons. Each previous or next click moves page by one and calls updatePage, which clamps
 * the index, sets the buttons' enabled state and shows that page's entries. Reaching the last page
 * logs a tutorial_complete analytics event once per activity instance.
 */
package ixrabex.dranedor.actividades;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import ixrabex.dranedor.R;

public class TutorialActivity extends AppCompatActivity {

    // Logs
    private FirebaseAnalytics fbAnalytics;

    // Vistas
    private int page;
    private ImageView imageView;
    private TextView titleView, descriptionView;
    private String[] titles, descriptions;
    private int[] images;
    private ImageButton previousButton, nextButton;
    /**
     * Keeps the analytics event from being logged again when the last page is revisited in the
     * same instance; a new instance starts with it false.
     */
    private boolean completed = false;

    // onCreate()
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        fbAnalytics = FirebaseAnalytics.getInstance(this);

        // Vistas
        imageView = findViewById(R.id.ivAyudaImagen);

        titleView = findViewById(R.id.tvAyudaTitulo);
        descriptionView = findViewById(R.id.tvAyudaDescripcion);

        // All three arrays must keep six entries to match the bounds 0 and 5 written into
        // updatePage.
        titles = new String[6];
        titles[0] = getResources().getString(R.string.tutorial_page1_headline);
        titles[1] = getResources().getString(R.string.tutorial_page2_headline);
        titles[2] = getResources().getString(R.string.tutorial_page3_headline);
        titles[3] = getResources().getString(R.string.tutorial_page4_headline);
        titles[4] = getResources().getString(R.string.tutorial_page5_headline);
        titles[5] = getResources().getString(R.string.tutorial_page6_headline);

        descriptions = new String[6];
        descriptions[0] = getResources().getString(R.string.tutorial_page1_description);
        descriptions[1] = getResources().getString(R.string.tutorial_page2_description);
        descriptions[2] = "";
        descriptions[3] = "";
        descriptions[4] = "";
        descriptions[5] = "";

        images = new int[6];
        images[0] = 0; // no tiene imagen que mostrar
        images[1] = 0; // no tiene imagen que mostrar
        images[2] = R.drawable.vuelta;
        images[3] = R.drawable.doble;
        images[4] = R.drawable.truco2;
        images[5] = R.drawable.atail_sube;

        ImageButton btVolverConfig = findViewById(R.id.bt_volver);
        btVolverConfig.setOnClickListener(view -> finish());

        previousButton = findViewById(R.id.btAyudaAnterior);
        previousButton.setOnClickListener(view -> {
            page--;
            updatePage();
        });

        nextButton = findViewById(R.id.btAyudaSiguiente);
        nextButton.setOnClickListener(view -> {
            page++;
            updatePage();
        });

        // Actualiza a la primera página del tutorial
        page = 0;
        updatePage();
    }

    private void updatePage() {
        // Botones al principio y al final
        if (page <= 0) {
            page = 0; // Primera página
            previousButton.setEnabled(false);
        } else if (page >= 5) {
            page = 5; // Última página
            // Only the button at the reached end is disabled. The other one keeps the state it had
            // on the neighbouring intermediate page, since moves go one page at a time; for
            // example, going from page 1 to page 0 leaves next enabled.
            nextButton.setEnabled(false);
            if (!completed) {
                completed = true;
                // Registro específico de tutorial
                Bundle bundle = new Bundle();
                fbAnalytics.logEvent("tutorial_complete", bundle);
            }
        } else {
            // Página intermedia
            enableButtons();
        }

        // Contenido de la página
        titleView.setText(titles[page]);
        descriptionView.setText(descriptions[page]);
        imageView.setImageResource(images[page]);
    }

    /**
     * Called for pages 1 to 4 to undo a disable made at either end.
     */
    private void enableButtons() {
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

}
