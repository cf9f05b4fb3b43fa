INSERT INTO bt_vendor_chemicals (id, chemicalName, linearFormula, weight, vendorId, sku, url) VALUES
(301, 'DL-Dithiothreitol', 'HSCH2CH(OH)CH(OH)CH2SH', 154.25, 4, 'C4-0301', 'https://www.vendor-four.example/product/C4-0301'),
(302, '2-Mercaptoethanol', 'HSCH2CH2OH', 78.13, 4, 'C4-0302', 'https://www.vendor-four.example/product/C4-0302'),
(303, 'Phenylmethanesulfonyl fluoride', 'C6H5CH2SO2F', 174.19, 4, 'C4-0303', 'https://www.vendor-four.example/product/C4-0303')
