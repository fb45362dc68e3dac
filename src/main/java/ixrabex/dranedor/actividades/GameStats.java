package ixrabex.dranedor.actividades;

import android.content.Context;

import crypto.TextCipher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps game statistics in one file in app storage as 79 newline-separated values, encrypted as a
 * whole. Index 0 is enabled, 1 to 58 are the longs, 59 to 67 the ints, 68 to 78 the booleans. load
 * and save must use the same order.
 */
public class GameStats {
	
	boolean enabled = true;
	
	long savedLong1 = 0;
	long savedLong2 = 0;
	long savedLong3 = 0;
	long savedLong4 = 0;
	long savedLong5 = 0;
	long savedLong6 = 0;
	long savedLong7 = 0;
	long savedLong8 = 0;
	long savedLong9 = 0;
	long savedLong10 = 0;
	long savedLong11 = 0;
	long savedLong12 = 0;
	long savedLong13 = 0;
	long savedLong14 = 0;
	long savedLong15 = 0;
	long savedLong16 = 0;
	long savedLong17 = 0;
	long savedLong18 = 0;
	long savedLong19 = 0;
	long savedLong20 = 0;
	long savedLong21 = 0;
	long savedLong22 = 0;
	long savedLong23 = 0;
	long savedLong24 = 0;
	long savedLong25 = 0;
	long savedLong26 = 0;
	long savedLong27 = 0;
	long savedLong28 = 0;
	long savedLong29 = 0;
	long savedLong30 = 0;
	long savedLong31 = 0;
	long savedLong32 = 0;
	long savedLong33 = 0;
	long savedLong34 = 0;
	long savedLong35 = 0;
	long savedLong36 = 0;
	long savedLong37 = 0;
	long savedLong38 = 0;
	long savedLong39 = 0;
	long savedLong40 = 0;
	long savedLong41 = 0;
	long savedLong42 = 0;
	long savedLong43 = 0;
	long savedLong44 = 0;
	long savedLong45 = 0;
	long savedLong46 = 0;
	long savedLong47 = 0;
	long savedLong48 = 0;
	long savedLong49 = 0;
	long savedLong50 = 0;
	long savedLong51 = 0;
	long savedLong52= 0;
	long savedLong53 = 0;
	long savedLong54 = 0;
	long savedLong55 = 0;
	long savedLong56 = 0;
	long savedLong57 = 0;
	long savedLong58 = 0;
	
	int savedInt59 = 0;
	int savedInt60 = 0;
	int savedInt61 = 0;
	int savedInt62 = 0;
	int savedInt63 = 0;
	int savedInt64 = 0;
	int savedInt65 = 0;
	int savedInt66 = 0;
	int savedInt67 = 0;
	
	boolean savedBool68 = false;
	boolean savedBool69 = false;
	boolean savedBool70 = false;
	boolean savedBool71 = false;
	boolean savedBool72 = false;
	boolean savedBool73 = false;
	boolean savedBool74 = false;
	boolean savedBool75 = false;
	boolean savedBool76 = false;
	boolean savedBool77 = false;
	boolean savedBool78 = false;

	
	/**
	 * Carga las estadísticas de juego desde el fichero ixrabex.datos_dranedor
	 * @param base El contexto donde se guarda el fichero
	 */
	public void load(Context base) {
		String cadena = "", cadenaDes = "";
		int n;
		try {
			FileInputStream fichero;
			fichero = base.openFileInput ("ixrabex.datos_dranedor");
			// Reads one byte at a time and casts each to char, so only single-byte characters come
			// back intact. This matches save only while the encrypted text stays in that range.
			while ((n = fichero.read()) != -1) {
				cadena += (char)n;
			}
			fichero.close();
			// The key text must match the one in save byte for byte, or the file read here will
			// not decode to the expected lines.
			cadenaDes = TextCipher.decrypt("El dranedor es un juego de cartas muy leonés en el que se apuesta dinero", cadena);
			// Index i of this array is the same field that save writes at position i. Adding,
			// removing or reordering a field in one method alone shifts every later value.
			String[] datos = cadenaDes.split("\n");
			// Boolean.valueOf gives false for any text other than "true" in any case, so a damaged
			// line turns the flag off instead of throwing.
			enabled = Boolean.valueOf(datos[0]);
			// A line that is not a number throws NumberFormatException. A file with fewer than 79
			// lines throws ArrayIndexOutOfBoundsException. Either way the last catch ends loading,
			// and fields already assigned keep the values from the file while the rest keep their
			// earlier values.
			savedLong1 = Long.valueOf(datos[1]);
			savedLong2 = Long.valueOf(datos[2]);
			savedLong3 = Long.valueOf(datos[3]);
			savedLong4 = Long.valueOf(datos[4]);
			savedLong5 = Long.valueOf(datos[5]);
			savedLong6 = Long.valueOf(datos[6]);
			savedLong7 = Long.valueOf(datos[7]);
			savedLong8 = Long.valueOf(datos[8]);
			savedLong9 = Long.valueOf(datos[9]);
			savedLong10 = Long.valueOf(datos[10]);
			savedLong11 = Long.valueOf(datos[11]);
			savedLong12 = Long.valueOf(datos[12]);
			savedLong13 = Long.valueOf(datos[13]);
			savedLong14 = Long.valueOf(datos[14]);
			savedLong15 = Long.valueOf(datos[15]);
			savedLong16 = Long.valueOf(datos[16]);
			savedLong17 = Long.valueOf(datos[17]);
			savedLong18 = Long.valueOf(datos[18]);
			savedLong19 = Long.valueOf(datos[19]);
			savedLong20 = Long.valueOf(datos[20]);
			savedLong21 = Long.valueOf(datos[21]);
			savedLong22 = Long.valueOf(datos[22]);
			savedLong23 = Long.valueOf(datos[23]);
			savedLong24 = Long.valueOf(datos[24]);
			savedLong25 = Long.valueOf(datos[25]);
			savedLong26 = Long.valueOf(datos[26]);
			savedLong27 = Long.valueOf(datos[27]);
			savedLong28 = Long.valueOf(datos[28]);
			savedLong29 = Long.valueOf(datos[29]);
			savedLong30 = Long.valueOf(datos[30]);
			savedLong31 = Long.valueOf(datos[31]);
			savedLong32 = Long.valueOf(datos[32]);
			savedLong33 = Long.valueOf(datos[33]);
			savedLong34 = Long.valueOf(datos[34]);
			savedLong35 = Long.valueOf(datos[35]);
			savedLong36 = Long.valueOf(datos[36]);
			savedLong37 = Long.valueOf(datos[37]);
			savedLong38 = Long.valueOf(datos[38]);
			savedLong39 = Long.valueOf(datos[39]);
			savedLong40 = Long.valueOf(datos[40]);
			savedLong41 = Long.valueOf(datos[41]);
			savedLong42 = Long.valueOf(datos[42]);
			savedLong43 = Long.valueOf(datos[43]);
			savedLong44 = Long.valueOf(datos[44]);
			savedLong45 = Long.valueOf(datos[45]);
			savedLong46 = Long.valueOf(datos[46]);
			savedLong47 = Long.valueOf(datos[47]);
			savedLong48 = Long.valueOf(datos[48]);
			savedLong49 = Long.valueOf(datos[49]);
			savedLong50 = Long.valueOf(datos[50]);
			savedLong51 = Long.valueOf(datos[51]);
			savedLong52= Long.valueOf(datos[52]);
			savedLong53 = Long.valueOf(datos[53]);
			savedLong54 = Long.valueOf(datos[54]);
			savedLong55 = Long.valueOf(datos[55]);
			savedLong56 = Long.valueOf(datos[56]);
			savedLong57 = Long.valueOf(datos[57]);
			savedLong58 = Long.valueOf(datos[58]);
			
			// Integer.valueOf also throws on a value outside the int range, which the same catch
			// handles.
			savedInt59 = Integer.valueOf(datos[59]);
			savedInt60 = Integer.valueOf(datos[60]);
			savedInt61 = Integer.valueOf(datos[61]);
			savedInt62 = Integer.valueOf(datos[62]);
			savedInt63 = Integer.valueOf(datos[63]);
			savedInt64 = Integer.valueOf(datos[64]);
			savedInt65 = Integer.valueOf(datos[65]);
			savedInt66 = Integer.valueOf(datos[66]);
			savedInt67 = Integer.valueOf(datos[67]);
			
			savedBool68 = Boolean.valueOf(datos[68]);
			savedBool69 = Boolean.valueOf(datos[69]);
			savedBool70 = Boolean.valueOf(datos[70]);
			savedBool71 = Boolean.valueOf(datos[71]);
			savedBool72 = Boolean.valueOf(datos[72]);
			savedBool73 = Boolean.valueOf(datos[73]);
			savedBool74 = Boolean.valueOf(datos[74]);
			savedBool75 = Boolean.valueOf(datos[75]);
			savedBool76 = Boolean.valueOf(datos[76]);
			savedBool77 = Boolean.valueOf(datos[77]);
			savedBool78 = Boolean.valueOf(datos[78]);
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Only reports the flag. It is stored as the first line of the file and is set only by load.
	 */
	boolean isEnabled() {
		return enabled;
	}


	/**
	 * Guarda en el fichero ixrabex.datos_dranedor las estadísticas de juego
	 */
	public void save(Context base) {
		// Writes the same 79 values in the same order load reads them. No newline follows the last
		// boolean, so splitting on "\n" gives exactly 79 parts.
		String fichero = String.valueOf(enabled) + "\n" + 
				savedLong1 + "\n" + 
				savedLong2 + "\n" + 
				savedLong3 + "\n" + 
				savedLong4 + "\n" + 
				savedLong5 + "\n" + 
				savedLong6 + "\n" + 
				savedLong7 + "\n" + 
				savedLong8 + "\n" + 
				savedLong9 + "\n" + 
				savedLong10 + "\n" + 
				savedLong11 + "\n" + 
				savedLong12 + "\n" + 
				savedLong13 + "\n" + 
				savedLong14 + "\n" + 
				savedLong15 + "\n" + 
				savedLong16 + "\n" + 
				savedLong17 + "\n" + 
				savedLong18 + "\n" + 
				savedLong19 + "\n" + 
				savedLong20 + "\n" + 
				savedLong21 + "\n" + 
				savedLong22 + "\n" + 
				savedLong23 + "\n" + 
				savedLong24 + "\n" + 
				savedLong25 + "\n" + 
				savedLong26 + "\n" + 
				savedLong27 + "\n" + 
				savedLong28 + "\n" + 
				savedLong29 + "\n" + 
				savedLong30 + "\n" + 
				savedLong31 + "\n" + 
				savedLong32 + "\n" + 
				savedLong33 + "\n" + 
				savedLong34 + "\n" + 
				savedLong35 + "\n" +
				savedLong36 + "\n" +
				savedLong37 + "\n" +
				savedLong38 + "\n" +
				savedLong39 + "\n" +
				savedLong40 + "\n" +
				savedLong41 + "\n" +
				savedLong42 + "\n" +
				savedLong43 + "\n" +
				savedLong44 + "\n" +
				savedLong45 + "\n" +
				savedLong46 + "\n" + 
				savedLong47 + "\n" + 
				savedLong48 + "\n" + 
				savedLong49 + "\n" + 
				savedLong50 + "\n" + 
				savedLong51 + "\n" + 
				savedLong52 + "\n" + 
				savedLong53 + "\n" + 
				savedLong54 + "\n" + 
				savedLong55 + "\n" + 
				savedLong56 + "\n" + 
				savedLong57 + "\n" + 
				savedLong58 + "\n" + 
				savedInt59 + "\n" + 
				savedInt60 + "\n" + 
				savedInt61 + "\n" + 
				savedInt62 + "\n" +
				savedInt63 + "\n" +
				savedInt64 + "\n" +
				savedInt65 + "\n" +
				savedInt66 + "\n" +
				savedInt67 + "\n" +
				String.valueOf(savedBool68) + "\n" +
				String.valueOf(savedBool69) + "\n" +
				String.valueOf(savedBool70) + "\n" + 
				String.valueOf(savedBool71) + "\n" +
				String.valueOf(savedBool72) + "\n" +
				String.valueOf(savedBool73) + "\n" +
				String.valueOf(savedBool74) + "\n" +
				String.valueOf(savedBool75) + "\n" +
				String.valueOf(savedBool76) + "\n" +
				String.valueOf(savedBool77) + "\n" +
				String.valueOf(savedBool78);
		try {
			String cadenaEnc = TextCipher.encrypt("El dranedor es un juego de cartas muy leonés en el que se apuesta dinero", fichero);
			// MODE_PRIVATE replaces any earlier content, so each save holds only the current
			// values.
			try (FileOutputStream outputStreamWriter = base.openFileOutput("ixrabex.datos_dranedor", Context.MODE_PRIVATE)) {
				// getBytes uses the platform default charset, while load turns each byte back into a
				// char on its own. The two agree only for single-byte text.
				outputStreamWriter.write(cadenaEnc.getBytes());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Pone a cero los contadores savedLong1 a savedLong56 y guarda el fichero
	 */
	public void reset(Context base) {
		savedLong1 = 0;
		savedLong2 = 0;
		savedLong3 = 0;
		savedLong4 = 0;
		savedLong5 = 0;
		savedLong6 = 0;
		savedLong7 = 0;
		savedLong8 = 0;
		savedLong9 = 0;
		savedLong10 = 0;
		savedLong11 = 0;
		savedLong12 = 0;
		savedLong13 = 0;
		savedLong14 = 0;
		savedLong15 = 0;
		savedLong16 = 0;
		savedLong17 = 0;
		savedLong18 = 0;
		savedLong19 = 0;
		savedLong20 = 0;
		savedLong21 = 0;
		savedLong22 = 0;
		savedLong23 = 0;
		savedLong24 = 0;
		savedLong25 = 0;
		savedLong26 = 0;
		savedLong27 = 0;
		savedLong28 = 0;
		savedLong29 = 0;
		savedLong30 = 0;
		savedLong31 = 0;
		savedLong32 = 0;
		savedLong33 = 0;
		savedLong34 = 0;
		savedLong35 = 0;
		savedLong36 = 0;
		savedLong37 = 0;
		savedLong38 = 0;
		savedLong39 = 0;
		savedLong40 = 0;
		savedLong41 = 0;
		savedLong42 = 0;
		savedLong43 = 0;
		savedLong44 = 0;
		savedLong45 = 0;
		savedLong46 = 0;
		savedLong47 = 0;
		savedLong48 = 0;
		savedLong49 = 0;
		savedLong50 = 0;
		savedLong51 = 0;
		savedLong52= 0;
		savedLong53 = 0;
		savedLong54 = 0;
		savedLong55 = 0;
		savedLong56 = 0;
		// Saves right away so the cleared counters are kept even if the app stops before another
		// save.
		save(base);
	}

}
