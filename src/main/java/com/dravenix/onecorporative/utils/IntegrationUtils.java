package com.dravenix.onecorporative.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilidades para la Integración.
 * 
 *
 */
public class IntegrationUtils {

	/**
	 * Formato utilizado para leer y escribir fechas de entrada.
	 */
	private static String formatIn = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * Formato utilizado para visualizar fechas por pantalla.
	 */
	private static String formatOut = "dd/MM/yyyy";

	/**
	 * Codifica un mapa de parametros en un parametro unico a fin de realizar GET.
	 * 
	 * @param params
	 *            Mapa de nombre-valor de los parametros a codificar.
	 * @return Codificación de los parametros indicados por en el mapa.
	 * @throws UnsupportedEncodingException
	 *             Excepción que ocurre al codificar con figura indicada.
	 */
	public static String getParamsString(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			result.append("&");
		}
		String resultString = result.toString();
		// This drops the trailing "&". An empty map gives "". For example, {a="1", b="x y"} gives
		// "a=1&b=x+y", with pairs in the map's iteration order.
		return resultString.length() > 0 ? resultString.substring(0, resultString.length() - 1) : resultString;
	}

	/**
	 * Codifica de salida para una Fecha.
	 * 
	 * @param date
	 *            Fecha a codificar.
	 * @return Fecha codificada.
	 */
	public static String formatDate(Date date) {
		// A null date gives the placeholder "--/--/----" instead of throwing.
		return (date != null) ? new SimpleDateFormat(formatOut).format(date) : "--/--/----";
	}

	/**
	 * Codifica de entrada dependiente de fecha.
	 * 
	 * @param date
	 *            Fecha a codificar.
	 * @return Fecha codificada.
	 */
	public static String formatDateInput(Date date) {
		// A null date gives the same placeholder as formatDate.
		return (date != null) ? newFormatIn().format(date) : "--/--/----";
	}

	/**
	 * A new formatter on every call because SimpleDateFormat is not thread-safe. The trailing Z
	 * of formatIn marks UTC, so dates are read and written in UTC, not in the device's time zone.
	 */
	private static SimpleDateFormat newFormatIn() {
		SimpleDateFormat sdf = new SimpleDateFormat(formatIn);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	/**
	 * Decodifica una representanción de fecha en un objeto Date de Java.
	 * 
	 * @param date
	 *            Fecha en formato de String.
	 * @return Objeto Date de Java con la información de fecha.
	 */
	public static Date parseDate(String date) {
		if (date != null) {
			SimpleDateFormat sdf = newFormatIn();
			try {
				return sdf.parse(date);
			} catch (ParseException e) {
				// Nothing to do
			}
		}
		// Both null input and text that does not match formatIn end up here as null.
		return null;
	}

	/**
	 * Permite dar formato a una cadena en base a {n}, donde n sea número comenzando
	 * en cero.
	 * 
	 * @param format
	 *            Cadena con el formato requerido.
	 * @param objects
	 *            Lista de objetos involucrados en el formato.
	 * @return Texto formateado indicado por los {n} de la cadena.
	 */
	public static String format(String format, Object... objects) {
		// Null arguments are skipped, so their placeholder stays in the text. Every occurrence of
		// a given {i} is replaced, with the argument's text taken literally. For example,
		// format("{0}-{0}/{1}", "a", null) gives "a-a/{1}".
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null) {
				format = format.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(objects[i].toString()));
			}
		}
		return format;
	}

	/**
	 * Corta una cadena si ocupa más de maxLength caracteres.
	 * 
	 * @param sequence
	 *            Texto original.
	 * @param maxLength
	 *            Longitud máxima permitida.
	 * @return Texto recortado con " ..." al final indicando cortado.
	 */
	public static String cutString(final CharSequence sequence, int maxLength) {
		String finalString = "";
		// This keeps maxLength - 3 characters and then appends " ...". For example,
		// cutString("abcdefghij", 8) gives "abcde ...".
		if (sequence.length() > maxLength) {
			finalString = sequence.toString().substring(0, maxLength - 3) + " ...";
		} else {
			finalString = sequence.toString();
		}

		return finalString;
	}

	/**
	 * Justifica el texto de un TextView ensanchando los espacios de cada línea, excepto la última.
	 * @param tv - TextView al que se le va a aplicar el justificado.
	 */
	public static void justify(final TextView tv) {

		// This flag makes the runnable justify the text only once. It is set only after setText
		// succeeds.
		final AtomicBoolean isJustify = new AtomicBoolean(false);

		final String textString = tv.getText().toString();

		final TextPaint tp = tv.getPaint();

		final SpannableStringBuilder builder = new SpannableStringBuilder();


		// This work is posted so it runs once the view has been laid out. Before layout,
		// getLineCount, getWidth and getLayout do not yet hold the measured values this code
		// needs.
		tv.post(new Runnable() {
			@Override
			public void run() {

				try {
					if (!isJustify.get()) {

						final int lineCount = tv.getLineCount();
						final int textViewWidth = tv.getWidth();

						for (int i = 0; i < lineCount; i++) {

							int lineStart = tv.getLayout().getLineStart(i);
							int lineEnd = tv.getLayout().getLineEnd(i);

							String lineString = textString.substring(lineStart, lineEnd);

							// The last line is appended unchanged, so it keeps normal spacing.
							if (i == lineCount - 1) {
								builder.append(new SpannableString(lineString));
								break;
							}

							String trimmedLineString = lineString.trim();
							String removedExtraSpaceLineString = lineString.replaceAll(" ", "");
							// The free width is split evenly across the spaces inside the trimmed
							// line. For example, a width of 300 px with letters measuring 240 px
							// and 3 inner spaces gives 20 px per space.
							float gapToAdd = (textViewWidth - tp
									.measureText(removedExtraSpaceLineString)) / (trimmedLineString.length() -
									removedExtraSpaceLineString.length());

							SpannableString spannableString = new SpannableString(lineString);


							for (int lastIndex = 0; lastIndex < trimmedLineString.length(); lastIndex++) {
								if (trimmedLineString.charAt(lastIndex) == ' ') {
									// Blanco transparente usado como espacio ensanchado
									Drawable d = new ColorDrawable(0x00FFFFFF);
									// The span is zero-height and as wide as the gap. The float
									// width is truncated to int, so a gap of 20.7 becomes 20 px.
									d.setBounds(0, 0, (int) gapToAdd, 0);
									spannableString.setSpan(new ImageSpan(d), lastIndex, lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}

							builder.append(spannableString);

						}

						tv.setText(builder);
						isJustify.set(true);
					}
				} catch (Exception e) {
					// Do nothing
				}

			}
		});

	}

	/**
	 * Refactoriza las imagenes embebidas en el código html para
	 * apuntar a una ruta absoluta, así como las ligas a otros contenidos de Sharepoint
	 *
	 * @param htmlString
	 * @return String
	 */
	public static String refactorHtml(String htmlString) {

		// Each run of underscores outside a tag becomes a single horizontal rule, so paths in
		// attributes keep theirs.
		htmlString = htmlString.replaceAll("_+(?![^<>]*>)", "<HR/>");
		// This removes fixed pixel widths written with &#58;, the entity for a colon.
		htmlString = htmlString.replaceAll("width&#58;\\d+px;", "");
		// Only bare <p> tags get the justify style; <p> tags that carry attributes are left
		// unchanged.
		htmlString = htmlString.replaceAll("<[pP]\\s*>", "<p style=\"text-align&#58;justify;\">");
		// Only src values that start with "/" are matched, so URLs that are already absolute stay
		// as they are.
		htmlString = replacePattern(htmlString, "<\\s*img\\s+[^>]*\\s+[sS][rR][cC]=\"([\\/][^>\\s]+)\"[^>]*>");
		htmlString = replacePattern(htmlString, "<\\s*[aA]\\s*[^>]*\\s+[hH][rR][eE][fF]=\"(\\/[^>\\s]+)\"[^>]*>");

		return htmlString;
	}

	/**
	 * Refactoriza las imagenes o links identificados por el patron
	 *
	 * @param htmlString - Html crudo.
	 * @param pattern - Patrón de expresión regular a buscar.
	 * @return String Html con los localizadores corregidos.
	 */
	public static String replacePattern(String htmlString, String pattern){

		Pattern p = Pattern.compile(pattern, Pattern.MULTILINE);

		Matcher m = p.matcher(htmlString);

		// The matcher keeps scanning the original text. Reassigning htmlString inside the loop
		// does not change what it finds.
		while (m.find()) {

			if(m.group(1).startsWith("/")) {

				// The url_base_site property has the path substituted for {0}. Every quoted
				// occurrence of that path in the whole document is rewritten, taken literally.
				htmlString = htmlString.replace("\"" + m.group(1) + "\"", "\"" + ConfigUtils.getProperty("url_base_site", m.group(1)) + "\"");

			}

		}

		return htmlString;
	}
}
