package d0;

import androidx.compose.ui.unit.Density;

public interface b_2 {

    /**
     * The result depends on density, so pass the current one each call.
     */
    float toPx_TmRCtEA(long size, Density density);
}
