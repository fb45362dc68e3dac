/*
 * Holds a player's game statistics in memory and persists them to one encrypted file in the app's
 * private storage. load reads the whole file, decrypts it with TextCipher, splits it into lines
 * and parses each line into the field at the matching position. save builds the same text from the
 * fields, encrypts it and overwrites the file. reset zeroes part of the counters and then calls
 * save, so the cleared values reach the file at once. Errors in load and save are caught inside
 * them, so callers get no signal of failure.
 */
package ixrabex.dranedor.actividades;

import android.content.Context;

import crypto.TextCipher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps game statistics in one file in app storage as 79 newline-separated values, encrypted as a
 * whole. Index 0 is sincronizado, 1 to 58 are the longs, 59 to 67 the ints, 68 to 78 the
 * booleans. load and save must use the same order.
 */
public class GameStats {
	
	/**
	 * Defaults to true. load overwrites it from stored position 0 and save writes it back there,
	 * but reset leaves it untouched.
	 */
	boolean sincronizado = true;
	
	/**
	 * The partidas, corta, normal and larga groups each hold seven counters in the same order,
	 * Primero through Abandonadas, at stored positions 1-7, 8-14, 15-21 and 22-28; for example
	 * largaAbandonadas sits at 22 + 6 = 28.
	 */
	long partidasPrimero = 0;
	long partidasSegundo = 0;
	long partidasTercero = 0;
	long partidasCuarto = 0;
	long partidasUltimo = 0;
	long partidasBancarrota = 0;
	long partidasAbandonadas = 0;
	long cortaPrimero = 0;
	long cortaSegundo = 0;
	long cortaTercero = 0;
	long cortaCuarto = 0;
	long cortaUltimo = 0;
	long cortaBancarrota = 0;
	long cortaAbandonadas = 0;
	long normalPrimero = 0;
	long normalSegundo = 0;
	long normalTercero = 0;
	long normalCuarto = 0;
	long normalUltimo = 0;
	long normalBancarrota = 0;
	long normalAbandonadas = 0;
	long largaPrimero = 0;
	long largaSegundo = 0;
	long largaTercero = 0;
	long largaCuarto = 0;
	long largaUltimo = 0;
	long largaBancarrota = 0;
	long largaAbandonadas = 0;
	long rondasSinJugar = 0;
	long rondasDandoDranedor = 0;
	long rondasSinDranedor = 0;
	long rondasDranedor = 0;
	long bazasDandoDranedor = 0;
	long bazasSinDranedor = 0;
	long bazasDranedor = 0;
	long monedasDandoDranedor = 0;
	long monedasSinDranedor = 0;
	long monedasDranedor = 0;
	long repartidorRondasDandoDranedor = 0;
	long repartidorRondasSinDranedor = 0;
	long repartidorRondasDranedor = 0;
	long repartidorBazasDandoDranedor = 0;
	long repartidorBazasSinDranedor = 0;
	long repartidorBazasDranedor = 0;
	long repartidorMonedasDandoDranedor = 0;
	long repartidorMonedasSinDranedor = 0;
	long repartidorMonedasDranedor = 0;
	long mesaRondasDandoDranedor = 0;
	long mesaRondasSinDranedor = 0;
	long mesaRondasDranedor = 0;
	long mesaBazasDandoDranedor = 0;
	long mesaBazasSinDranedor= 0;
	long mesaBazasDranedor = 0;
	long mesaMonedasDandoDranedor = 0;
	long mesaMonedasSinDranedor = 0;
	long mesaMonedasDranedor = 0;
	/**
	 * julepometro and julepesDados are the last longs, at positions 57 and 58, and unlike the
	 * longs above them reset does not clear them.
	 */
	long julepometro = 0;
	long julepesDados = 0;
	
	/**
	 * Stored at positions 59-67 and parsed with Integer.valueOf, so a stored number outside the
	 * int range makes load throw at that field. reset keeps these values.
	 */
	int rachaRondasJugadas = 0;
	int rachaRondasSinJugar = 0;
	int rachaSinDranedor = 0;
	int rachaJulepes = 0;
	int victoriasPendientes = 0;
	int julepesPendientes = 0;
	int saldoMaximoCorta = 0;
	int saldoMaximoNormal = 0;
	int saldoMaximoLarga = 0;
	
	/**
	 * Stored as true/false text at positions 68-78. Boolean.valueOf gives true only for "true",
	 * ignoring case, so any other text loads as false instead of failing. reset keeps these flags.
	 */
	boolean logroRachaCinco = false;
	boolean logroRachaDiez = false;
	boolean logroRachaVeinte = false;
	boolean logroRachaFallosCinco = false;
	boolean logroJugarCincoRondas = false;
	boolean logroNoJugarCuatroRondas = false;
	boolean logroGanarTodasBazas = false;
	boolean logroGanarCienMonedas = false;
	boolean logroPerderSetentaMonedas = false;
	boolean logroBancarrota = false;
	boolean logroPerderMesa = false;

	
	/**
	 * Carga las estadísticas de juego desde el fichero ixrabex.datos_dranedor
	 * @param base El contexto donde se guarda el fichero
	 */
	public void load(Context base) {
		String cadena = "", cadenaDes = "";
		int n;
		try {
			FileInputStream fichero;
			// When the file does not exist yet, this throws FileNotFoundException, which the first
			// catch ignores without printing, so every field keeps its current value.
			fichero = base.openFileInput ("ixrabex.datos_dranedor");
			// Each byte read becomes one char of cadena, and decrypt only runs once the whole file
			// has been read.
			while ((n = fichero.read()) != -1) {
				cadena += (char)n;
			}
			fichero.close();
			// Uses the same passphrase literal as save; the two must change together for an
			// existing file to stay readable.
			cadenaDes = TextCipher.decrypt("El dranedor es un juego de cartas muy leonés en el que se apuesta dinero", cadena);
			// save puts 78 newlines between 79 values and none after the last, so split gives
			// datos indices 0 to 78. With fewer lines, the first missing index throws
			// ArrayIndexOutOfBoundsException, which is caught below after the earlier fields were
			// already overwritten.
			String[] datos = cadenaDes.split("\n");
			sincronizado = Boolean.valueOf(datos[0]);
			// Long.valueOf throws NumberFormatException on a non-numeric line; fields assigned
			// before that point keep the loaded values and the later ones keep their old ones.
			partidasPrimero = Long.valueOf(datos[1]);
			partidasSegundo = Long.valueOf(datos[2]);
			partidasTercero = Long.valueOf(datos[3]);
			partidasCuarto = Long.valueOf(datos[4]);
			partidasUltimo = Long.valueOf(datos[5]);
			partidasBancarrota = Long.valueOf(datos[6]);
			partidasAbandonadas = Long.valueOf(datos[7]);
			cortaPrimero = Long.valueOf(datos[8]);
			cortaSegundo = Long.valueOf(datos[9]);
			cortaTercero = Long.valueOf(datos[10]);
			cortaCuarto = Long.valueOf(datos[11]);
			cortaUltimo = Long.valueOf(datos[12]);
			cortaBancarrota = Long.valueOf(datos[13]);
			cortaAbandonadas = Long.valueOf(datos[14]);
			normalPrimero = Long.valueOf(datos[15]);
			normalSegundo = Long.valueOf(datos[16]);
			normalTercero = Long.valueOf(datos[17]);
			normalCuarto = Long.valueOf(datos[18]);
			normalUltimo = Long.valueOf(datos[19]);
			normalBancarrota = Long.valueOf(datos[20]);
			normalAbandonadas = Long.valueOf(datos[21]);
			largaPrimero = Long.valueOf(datos[22]);
			largaSegundo = Long.valueOf(datos[23]);
			largaTercero = Long.valueOf(datos[24]);
			largaCuarto = Long.valueOf(datos[25]);
			largaUltimo = Long.valueOf(datos[26]);
			largaBancarrota = Long.valueOf(datos[27]);
			largaAbandonadas = Long.valueOf(datos[28]);
			rondasSinJugar = Long.valueOf(datos[29]);
			rondasDandoDranedor = Long.valueOf(datos[30]);
			rondasSinDranedor = Long.valueOf(datos[31]);
			rondasDranedor = Long.valueOf(datos[32]);
			bazasDandoDranedor = Long.valueOf(datos[33]);
			bazasSinDranedor = Long.valueOf(datos[34]);
			bazasDranedor = Long.valueOf(datos[35]);
			monedasDandoDranedor = Long.valueOf(datos[36]);
			monedasSinDranedor = Long.valueOf(datos[37]);
			monedasDranedor = Long.valueOf(datos[38]);
			repartidorRondasDandoDranedor = Long.valueOf(datos[39]);
			repartidorRondasSinDranedor = Long.valueOf(datos[40]);
			repartidorRondasDranedor = Long.valueOf(datos[41]);
			repartidorBazasDandoDranedor = Long.valueOf(datos[42]);
			repartidorBazasSinDranedor = Long.valueOf(datos[43]);
			repartidorBazasDranedor = Long.valueOf(datos[44]);
			repartidorMonedasDandoDranedor = Long.valueOf(datos[45]);
			repartidorMonedasSinDranedor = Long.valueOf(datos[46]);
			repartidorMonedasDranedor = Long.valueOf(datos[47]);
			mesaRondasDandoDranedor = Long.valueOf(datos[48]);
			mesaRondasSinDranedor = Long.valueOf(datos[49]);
			mesaRondasDranedor = Long.valueOf(datos[50]);
			mesaBazasDandoDranedor = Long.valueOf(datos[51]);
			mesaBazasSinDranedor= Long.valueOf(datos[52]);
			mesaBazasDranedor = Long.valueOf(datos[53]);
			mesaMonedasDandoDranedor = Long.valueOf(datos[54]);
			mesaMonedasSinDranedor = Long.valueOf(datos[55]);
			mesaMonedasDranedor = Long.valueOf(datos[56]);
			julepometro = Long.valueOf(datos[57]);
			julepesDados = Long.valueOf(datos[58]);
			
			rachaRondasJugadas = Integer.valueOf(datos[59]);
			rachaRondasSinJugar = Integer.valueOf(datos[60]);
			rachaSinDranedor = Integer.valueOf(datos[61]);
			rachaJulepes = Integer.valueOf(datos[62]);
			victoriasPendientes = Integer.valueOf(datos[63]);
			julepesPendientes = Integer.valueOf(datos[64]);
			saldoMaximoCorta = Integer.valueOf(datos[65]);
			saldoMaximoNormal = Integer.valueOf(datos[66]);
			saldoMaximoLarga = Integer.valueOf(datos[67]);
			
			logroRachaCinco = Boolean.valueOf(datos[68]);
			logroRachaDiez = Boolean.valueOf(datos[69]);
			logroRachaVeinte = Boolean.valueOf(datos[70]);
			logroRachaFallosCinco = Boolean.valueOf(datos[71]);
			logroJugarCincoRondas = Boolean.valueOf(datos[72]);
			logroNoJugarCuatroRondas = Boolean.valueOf(datos[73]);
			logroGanarTodasBazas = Boolean.valueOf(datos[74]);
			logroGanarCienMonedas = Boolean.valueOf(datos[75]);
			logroPerderSetentaMonedas = Boolean.valueOf(datos[76]);
			logroBancarrota = Boolean.valueOf(datos[77]);
			logroPerderMesa = Boolean.valueOf(datos[78]);
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			// Also reached by index and number-format errors and by anything decrypt throws; the
			// object is left partly loaded, not rolled back.
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * load is the only method here that changes the flag, reading it from stored position 0.
	 */
	boolean estaSincronizado() {
		return sincronizado;
	}


	/**
	 * Guarda en el fichero ixrabex.datos_dranedor las estadísticas de juego
	 */
	public void save(Context base) {
		// The order of the terms sets each value's position in the file and must match the datos
		// indices in load. No newline follows the last flag, so split in load yields exactly 79
		// entries.
		String fichero = String.valueOf(sincronizado) + "\n" + 
				partidasPrimero + "\n" + 
				partidasSegundo + "\n" + 
				partidasTercero + "\n" + 
				partidasCuarto + "\n" + 
				partidasUltimo + "\n" + 
				partidasBancarrota + "\n" + 
				partidasAbandonadas + "\n" + 
				cortaPrimero + "\n" + 
				cortaSegundo + "\n" + 
				cortaTercero + "\n" + 
				cortaCuarto + "\n" + 
				cortaUltimo + "\n" + 
				cortaBancarrota + "\n" + 
				cortaAbandonadas + "\n" + 
				normalPrimero + "\n" + 
				normalSegundo + "\n" + 
				normalTercero + "\n" + 
				normalCuarto + "\n" + 
				normalUltimo + "\n" + 
				normalBancarrota + "\n" + 
				normalAbandonadas + "\n" + 
				largaPrimero + "\n" + 
				largaSegundo + "\n" + 
				largaTercero + "\n" + 
				largaCuarto + "\n" + 
				largaUltimo + "\n" + 
				largaBancarrota + "\n" + 
				largaAbandonadas + "\n" + 
				rondasSinJugar + "\n" + 
				rondasDandoDranedor + "\n" + 
				rondasSinDranedor + "\n" + 
				rondasDranedor + "\n" + 
				bazasDandoDranedor + "\n" + 
				bazasSinDranedor + "\n" + 
				bazasDranedor + "\n" +
				monedasDandoDranedor + "\n" +
				monedasSinDranedor + "\n" +
				monedasDranedor + "\n" +
				repartidorRondasDandoDranedor + "\n" +
				repartidorRondasSinDranedor + "\n" +
				repartidorRondasDranedor + "\n" +
				repartidorBazasDandoDranedor + "\n" +
				repartidorBazasSinDranedor + "\n" +
				repartidorBazasDranedor + "\n" +
				repartidorMonedasDandoDranedor + "\n" +
				repartidorMonedasSinDranedor + "\n" + 
				repartidorMonedasDranedor + "\n" + 
				mesaRondasDandoDranedor + "\n" + 
				mesaRondasSinDranedor + "\n" + 
				mesaRondasDranedor + "\n" + 
				mesaBazasDandoDranedor + "\n" + 
				mesaBazasSinDranedor + "\n" + 
				mesaBazasDranedor + "\n" + 
				mesaMonedasDandoDranedor + "\n" + 
				mesaMonedasSinDranedor + "\n" + 
				mesaMonedasDranedor + "\n" + 
				julepometro + "\n" + 
				julepesDados + "\n" + 
				rachaRondasJugadas + "\n" + 
				rachaRondasSinJugar + "\n" + 
				rachaSinDranedor + "\n" + 
				rachaJulepes + "\n" +
				victoriasPendientes + "\n" +
				julepesPendientes + "\n" +
				saldoMaximoCorta + "\n" +
				saldoMaximoNormal + "\n" +
				saldoMaximoLarga + "\n" +
				String.valueOf(logroRachaCinco) + "\n" +
				String.valueOf(logroRachaDiez) + "\n" +
				String.valueOf(logroRachaVeinte) + "\n" + 
				String.valueOf(logroRachaFallosCinco) + "\n" +
				String.valueOf(logroJugarCincoRondas) + "\n" +
				String.valueOf(logroNoJugarCuatroRondas) + "\n" +
				String.valueOf(logroGanarTodasBazas) + "\n" +
				String.valueOf(logroGanarCienMonedas) + "\n" +
				String.valueOf(logroPerderSetentaMonedas) + "\n" +
				String.valueOf(logroBancarrota) + "\n" +
				String.valueOf(logroPerderMesa);
		try {
			// Encryption runs before the file is opened, so if it throws, the existing file keeps
			// its previous content.
			String cadenaEnc = TextCipher.encrypt("El dranedor es un juego de cartas muy leonés en el que se apuesta dinero", fichero);
			// MODE_PRIVATE replaces any existing content of the file, and try-with-resources
			// closes the stream even when write throws.
			try (FileOutputStream outputStreamWriter = base.openFileOutput("ixrabex.datos_dranedor", Context.MODE_PRIVATE)) {
				// getBytes uses the platform default charset.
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
	 * Pone a cero los contadores partidasPrimero a mesaMonedasDranedor y guarda el fichero
	 */
	public void reset(Context base) {
		// Only the longs up to mesaMonedasDranedor are zeroed; sincronizado, julepometro,
		// julepesDados, the int counters and the logro flags keep their values and are saved as
		// they are.
		partidasPrimero = 0;
		partidasSegundo = 0;
		partidasTercero = 0;
		partidasCuarto = 0;
		partidasUltimo = 0;
		partidasBancarrota = 0;
		partidasAbandonadas = 0;
		cortaPrimero = 0;
		cortaSegundo = 0;
		cortaTercero = 0;
		cortaCuarto = 0;
		cortaUltimo = 0;
		cortaBancarrota = 0;
		cortaAbandonadas = 0;
		normalPrimero = 0;
		normalSegundo = 0;
		normalTercero = 0;
		normalCuarto = 0;
		normalUltimo = 0;
		normalBancarrota = 0;
		normalAbandonadas = 0;
		largaPrimero = 0;
		largaSegundo = 0;
		largaTercero = 0;
		largaCuarto = 0;
		largaUltimo = 0;
		largaBancarrota = 0;
		largaAbandonadas = 0;
		rondasSinJugar = 0;
		rondasDandoDranedor = 0;
		rondasSinDranedor = 0;
		rondasDranedor = 0;
		bazasDandoDranedor = 0;
		bazasSinDranedor = 0;
		bazasDranedor = 0;
		monedasDandoDranedor = 0;
		monedasSinDranedor = 0;
		monedasDranedor = 0;
		repartidorRondasDandoDranedor = 0;
		repartidorRondasSinDranedor = 0;
		repartidorRondasDranedor = 0;
		repartidorBazasDandoDranedor = 0;
		repartidorBazasSinDranedor = 0;
		repartidorBazasDranedor = 0;
		repartidorMonedasDandoDranedor = 0;
		repartidorMonedasSinDranedor = 0;
		repartidorMonedasDranedor = 0;
		mesaRondasDandoDranedor = 0;
		mesaRondasSinDranedor = 0;
		mesaRondasDranedor = 0;
		mesaBazasDandoDranedor = 0;
		mesaBazasSinDranedor= 0;
		mesaBazasDranedor = 0;
		mesaMonedasDandoDranedor = 0;
		mesaMonedasSinDranedor = 0;
		mesaMonedasDranedor = 0;
		// save runs right after clearing, so the zeroed counters replace the stored ones. If save
		// fails, the error is printed inside save and the file keeps its old counters while memory
		// holds zeros.
		save(base);
	}

}
