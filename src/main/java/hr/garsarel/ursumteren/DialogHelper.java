/*
 * Builds the add/edit dialog for one tree-height record: diameter, height and core count, for a
 * single species on a single plot. The dialog is built with its OK button disabled. Once it is
 * shown, a text watcher re-checks all three fields on every edit and enables OK only when they
 * pass. Pressing OK parses the fields again and either inserts a new row through DbHelper or
 * updates the row held by the passed VisinaPPIzvrtak. fmt turns stored floats back into field
 * text.
 */
package hr.garsarel.ursumteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DialogHelper {
  // Da se ne pojavljuje .0 na kraju
  public static String fmt (float f) {
    long n = (long) f;
    if (f == n)
      return String.format ("%d", n);
    else
      return String.format ("%s", f);
  }
  
  /**
   * The context must be an Activity, because it is cast for the layout inflater and system
   * services. When an existing record is edited, it must be a ListVisinaActivity, so that its list
   * can be refreshed after the update. The dialog title is the species' dodatno1 from LookupData.
   */
  public static AlertDialog makeDialogVisina(
      final Context act, 
      final long ploha_id,
      final int vrsta, 
      final DbHelper dbHelper,
      final VisinaPPIzvrtak vpi
  ) {
    AlertDialog.Builder builder = new AlertDialog.Builder(act);
    final Activity activity = (Activity) act;
    final String dodatno1 = LookupData.getInstance(act).getVrsta(vrsta).dodatno1;
    builder.setView( activity.getLayoutInflater().inflate(R.layout.dialog_visina, null) )
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick (DialogInterface dialog, int id) {
          AlertDialog f = (AlertDialog) dialog;
          EditText t_izvrtak = (EditText) f.findViewById(R.id.dv_izvrtak);
          EditText t_visina = (EditText) f.findViewById(R.id.dv_visina);
          EditText t_pp = (EditText) f.findViewById(R.id.dv_promjer);
          
          String s_pp = t_pp.getText().toString();
          String s_v = t_visina.getText().toString();
          String s_i = t_izvrtak.getText().toString();
          
          // A field that fails to parse stays 0, so an empty height or core count counts as "not
          // entered" in the save check below.
          float visina=0;
          try { visina = Float.parseFloat(s_v);
          } catch(NumberFormatException e) {}
          
          float pp=0;
          try { pp = Float.parseFloat(s_pp);
          } catch(NumberFormatException e) {}
          
          int izvrtak=0;
          try { izvrtak = Integer.parseInt(s_i);
          } catch(NumberFormatException e) {}
          
          if ( ( visina>0 | izvrtak>0 ) & pp>0 ) {
            // A missing vpi or a vpi without an id means a new row is inserted; otherwise the
            // existing row is updated in place.
            if( vpi==null || vpi.PlohaVisinaId==null ) {
              dbHelper.addPlohaVisina(ploha_id, vrsta, pp, visina, izvrtak);
            } else {
              dbHelper.updatePlohaVisina( vpi.PlohaVisinaId.intValue() , vrsta, pp, visina, izvrtak );
              ((ListVisinaActivity) act).updateAdapter();
            }
          } else {
            
            // Nothing is stored here; the toast is the only effect when there is no positive
            // diameter together with a positive height or core count.
            Toast.makeText(act, "OVO SE NE BI TREBALO DESITI !!!", Toast.LENGTH_LONG ).show();
          }
          
        }
      })
      .setNegativeButton("CANCEL", null)
      .setTitle(dodatno1);
    
    final AlertDialog dialogVisina = builder.create();
    
    dialogVisina.setOnShowListener(new DialogInterface.OnShowListener() { // ovo se zove nakon sto se AlertDialog pokazao
      @Override
      public void onShow(DialogInterface dialog) {
        final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        
        AlertDialog alertDialog = (AlertDialog) dialog;
        final Button OKButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Buttons exist only after show, so OK is disabled here rather than in the builder.
        OKButton.setEnabled(false);
        
        final EditText etIzvrtak = (EditText) alertDialog.findViewById(R.id.dv_izvrtak);
        final EditText etVisina = (EditText) alertDialog.findViewById(R.id.dv_visina);
        final EditText etPromjer = (EditText) alertDialog.findViewById(R.id.dv_promjer);
        final TextView twWarning = (TextView) alertDialog.findViewById(R.id.dv_warning);
        
        // The fields are prefilled before the watcher is attached, so prefilling does not run
        // validation and OK stays disabled until the first edit.
        if (vpi==null) {
          if ( etIzvrtak != null ) etIzvrtak.setText("");
          if ( etVisina != null ) etVisina.setText("");
          if ( etPromjer != null ) etPromjer.setText("");
        } else {
          if ( ( etIzvrtak!=null & vpi.izvrtak!=null ) ) etIzvrtak.setText( fmt( vpi.izvrtak ) );
          if ( ( etVisina!=null & vpi.visina!=null ) ) etVisina.setText( fmt(vpi.visina) );
          if ( ( etPromjer!=null & vpi.pp!=null ) ) etPromjer.setText( fmt(vpi.pp) );
        }
        
        TextWatcher textWatcher = new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
          @Override
          public void afterTextChanged(Editable s) {
            // All three fields are re-validated together on any single change, so the warning text
            // always reflects the whole form. Malformed input also vibrates for 500 ms.
            String s_p = etPromjer.getText().toString();
            String s_v = etVisina.getText().toString();
            String s_i = etIzvrtak.getText().toString();
            ArrayList<String> warning = new ArrayList<String>();
            Boolean flagOK = true;
            
            float promjer=0,visina=0;
            int izvrtak=0;
            
            try {
              promjer = Float.parseFloat(s_p);
              // Saving needs a positive diameter.
              if ( promjer <= 0 ) {
                flagOK = false;
                warning.add("Pogrešno upisan promjer");
                vibrator.vibrate(500);
              }
            } catch(NumberFormatException e) {
              flagOK = false;
              if ( s_p.length() > 0 ) {
                warning.add("Pogrešno upisan promjer");
                vibrator.vibrate(500);
              } else {
                warning.add("Promjer nije upisan !");
              }
            }
            
            // Height is optional: an empty field adds no warning, but a parsed value above 99 or
            // unparsable text blocks saving.
            try {
              visina = Float.parseFloat(s_v);
              if ( visina > 99 ) {
                flagOK = false;
                warning.add("Visina je prevelika");
                vibrator.vibrate(500);
              }
            } catch(NumberFormatException e) {
              if ( s_v.length() > 0 ) {
                flagOK = false; 
                warning.add("Pogrešno upisana visina");
                vibrator.vibrate(500);
              }
            }
            
            // The core count must be an integer; "5.5" fails parsing and is reported as wrongly
            // entered.
            try {
              izvrtak = Integer.parseInt(s_i);
              if ( izvrtak > 99 ) {
                flagOK = false;
                warning.add("Izvrtak je prevelik");
                vibrator.vibrate(500);
              }
            } catch(NumberFormatException e) {
              if ( s_i.length() > 0 ) {
                flagOK = false;
                warning.add("Pogrešno upisan izvrtak");
                vibrator.vibrate(500);
              }
            }
            
            // For example, diameter "30" with height and core count both empty passes the checks
            // above but fails here, so OK stays disabled and this warning is shown.
            if ( visina == 0 & izvrtak == 0 ) {
              flagOK = false;
              warning.add("Mora biti upisana visina ili/i izvrtak");
            }
            
            if ( flagOK ) {
              OKButton.setEnabled(true);
              twWarning.setText("");
            } else {
              OKButton.setEnabled(false);
              String text = TextUtils.join("\n", warning);
              twWarning.setText(text);
            }
          }
        };
        
        etIzvrtak.addTextChangedListener(textWatcher);
        etVisina.addTextChangedListener(textWatcher);
        etPromjer.addTextChangedListener(textWatcher);
        
        // The diameter field gets focus and the soft keyboard, so typing can start at once.
        etPromjer.setFocusable(true);
        etPromjer.setFocusableInTouchMode(true);
        etPromjer.requestFocus();
        
        //DODATNO: da se otvori tastatura
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etPromjer, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    
    return dialogVisina;
  }
    
}
